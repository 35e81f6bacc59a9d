/*
 * Takes a packet with its numeric type and returns a packet in its place.
 */
package cn.solvodor.glasssync;

import cn.solvodor.glasssync.data.Packet;

public interface PacketFilter {
    Packet filter(int packetType, Packet packet);
}
