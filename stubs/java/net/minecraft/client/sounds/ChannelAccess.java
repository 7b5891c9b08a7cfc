// Stand-in for Minecraft's ChannelAccess: handles that run actions on a channel.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;

import java.util.function.Consumer;

public final class ChannelAccess {

    private ChannelAccess() {
    }

    public static final class ChannelHandle {

        private final Channel channel;

        ChannelHandle(Channel channel) {
            this.channel = channel;
        }

        /**
         * Runs immediately; Minecraft's queues this on the sound executor.
         */
        public void execute(Consumer<Channel> action) {
            action.accept(channel);
        }

        Channel channel() {
            return channel;
        }
    }
}
