/*
 * Parses an FLV stream incrementally. The caller writes bytes into the public buffer, advances
 * bufferOffset and calls feed, which acts only once the buffer is full. Each full buffer either
 * turns a fixed-size header into a larger buffer for the rest of that unit, or hands the finished
 * file header or tag to the listener and resets to an 11-byte tag header. position tracks the
 * stream offset of the next unit.
 */
package com.jalnorio.flv;

public class FlvTagReader {

    FlvHeader header;
    FlvTag currentTag;
    FlvListener listener;

    public long position;
    FlvParseState state;
    public byte[] buffer;
    public int bufferOffset;

    /**
     * Offset zero means the stream starts with the 9-byte file header, and any other offset must
     * point at an 11-byte tag header.
     */
    public FlvTagReader(long offset) {
        this.position = offset;
        if (offset == 0) {
            this.state = FlvParseState.FILE_HEADER;
            buffer = new byte[9];
            bufferOffset = 0;
        } else {
            this.state = FlvParseState.HEADER;
            this.buffer = new byte[11];
            bufferOffset = 0;
        }
    }

    public void setListener(FlvListener listener) {
        this.listener = listener;
    }


    public void feed() throws FlvFormatException {
        if (bufferOffset != buffer.length)  return;

        switch (state) {
            case FILE_HEADER:
                header = new FlvHeader();
                header.headerBytes = buffer;
                if (header.isInvalid()) {
                    throw new FlvFormatException("flv header error!");
                }
                // The buffer covers the header up to the data offset plus the 4-byte field after
                // it, so an offset of 9 gives 13 bytes with 4 left to read.
                this.buffer = new byte[header.getDataOffset() + 4];
                System.arraycopy(header.headerBytes, 0, this.buffer, 0, 9);
                bufferOffset = 9;
                this.state = FlvParseState.FILE_HEADER_REST;
                break;
            case FILE_HEADER_REST:
                this.position += this.buffer.length;
                header.frame = this.buffer;
                if (listener != null) {
                    listener.onHeader(header);
                }
                this.buffer = new byte[11];
                bufferOffset = 0;
                this.state = FlvParseState.HEADER;
                break;
            case HEADER:
                // 40, 41 and 50 are 8, 9 and 18 with bit 0x20 set and map to the same tag classes,
                // and any other type becomes a plain FlvTag.
                switch (buffer[0]) {
                    case 8:
                    case 40:
                        currentTag = new AudioTag();
                        break;
                    case 9:
                    case 41:
                        currentTag = new VideoTag();
                        break;
                    case 18:
                    case 50:
                        currentTag = new ScriptTag();
                        break;
                    default:
                        currentTag = new FlvTag();
                }
                currentTag.headerBytes = buffer;

                // The tag buffer holds the 11-byte header, the data and 4 trailing bytes, so a
                // data size of 100 gives 115 bytes with 104 left to read.
                this.buffer = new byte[currentTag.getDataSize()  + 11 + 4];
                System.arraycopy(currentTag.headerBytes, 0 , this.buffer, 0, 11);
                bufferOffset = 11;

                this.state = FlvParseState.DATA;
                break;
            case DATA:
                // The tag records its starting offset before position advances past it.
                this.currentTag.position = this.position;
                this.position += this.buffer.length;
                this.currentTag.frame = this.buffer;
                if (this.currentTag.isInvalid()) {
                    throw new FlvFormatException("flv tag error!");
                }
                if (listener != null) {
                    listener.onTag(this.currentTag);
                }
                currentTag = null;

                this.buffer = new byte[11];
                bufferOffset = 0;

                state = FlvParseState.HEADER;
                break;
        }
    }

    public interface FlvListener {
        void onHeader(FlvHeader header);
        void onTag(FlvTag tag);
    }
}
