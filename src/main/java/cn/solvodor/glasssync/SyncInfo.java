/*
 * A class with one public mutable field; callers set it and compare it with type codes.
 */
package cn.solvodor.glasssync;

/**
 * What one sync item is; type 3 is a file written out.
 */
public class SyncInfo {
    public int type;
}
