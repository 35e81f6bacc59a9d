package cn.solvodor.glasssync;

public interface SyncSerializable {
    /**
     * len bytes from pos; FileOutputSyncSerializable returns null here.
     */
    byte[] getDatas(int pos, int len);

    SyncInfo getInfo();

    int getLength();
}
