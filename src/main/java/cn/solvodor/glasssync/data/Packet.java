package cn.solvodor.glasssync.data;

/**
 * One packet of the sync protocol, as filters and processors hand it on.
 */
public class Packet {
}
