package cn.solvodor.glasssync;

public interface SyncSerializable {
    /**
     * FileOutputSyncSerializable names these arguments pos and len and returns null here.
     */
    byte[] getDatas2(int p1, int p2);

    SyncInfo getInfo();

    int getLength();
}
