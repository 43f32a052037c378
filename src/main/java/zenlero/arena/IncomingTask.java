package zenlero.arena;

import zenlero.ZenleRoClient;
import zenlero.replay.Recorder;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

/**
 * Handles a received packet. Outside the arena the packet goes to the replay
 * recorder and then its handler; inside, the arena sees it first and may
 * drop it.
 */
public final class IncomingTask implements Runnable {

    private final Packet<PacketListener> packet;
    private final PacketListener listener;

    public IncomingTask(Packet<PacketListener> packet, PacketListener listener) {
        this.packet = packet;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!Arena.active()) {
            // The recorder sees the packet before the handler runs, keeping the recorded order.
            ZenleRoClient.safe("replay recorder", () -> Recorder.onPacket(packet));
            packet.handle(listener);
            return;
        }
        if (Arena.beforeIncoming(packet)) {
            return; // the arena took the packet
        }
        // afterIncoming runs even when the handler throws, but never for a packet the arena kept.
        try {
            packet.handle(listener);
        } finally {
            Arena.afterIncoming();
        }
    }
}
