/*
 * Returns a packet for a typed input packet, or stores one without returning anything.
 */
package cn.solvodor.glasssync;

import cn.solvodor.glasssync.data.Packet;

public interface PacketProcessor {
    Packet process(int packetType, Packet packet);
    void store(int packetType, Packet packet);
}
