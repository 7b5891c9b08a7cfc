// Stand-in for Minecraft's render pipeline (blaze3d): a name only, the stand-in game renders nothing.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
