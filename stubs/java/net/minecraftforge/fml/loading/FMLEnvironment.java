// Stand-in for Forge's FMLEnvironment: the side, set by the stand-in Forge loader.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {

    public static Dist dist;

    private FMLEnvironment() {
    }
}
