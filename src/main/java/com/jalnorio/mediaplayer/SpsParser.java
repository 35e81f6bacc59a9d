/*
 * Reads an H.264 sequence parameter set bit by bit to get the picture width and height. It walks
 * every field in stream order, because fields are variable-length Exp-Golomb codes and any field
 * skipped out of order would misalign all later reads. Most values are read only to advance the
 * position. The two dimensions keep their 1920x1080 defaults unless decode() reaches its final
 * assignments.
 */
package com.jalnorio.mediaplayer;

class SpsParser extends BitReader {
    int height = 1080;
    int width = 1920;

    SpsParser(byte data[]) {
        super(data);
        decodeSafely();
    }

    /**
     * Counts zero bits up to the first 1, then reads that many more bits below a leading 1 and
     * subtracts 1. For example, bits 00101 give 2 zeros, then 1→2→5, minus 1 = 4. In signed mode,
     * odd codes map to positive values and even codes to negative ones, so 4 becomes (4+1)/2 = 2,
     * negated to -2.
     */
    private int readExpGolomb(boolean signedValue) {
        int leadingZeros = 0;
        while (readBit() == 0) {
            leadingZeros += 1;
        }
        int codingBits = 1;
        for (int i = 0; i < leadingZeros; ++i) {
            codingBits *= 2;
            codingBits += readBit();
        }
        codingBits -= 1;
        if (signedValue) {
            codingBits = (codingBits + 1) / 2 * ((codingBits % 2 == 0) ? -1 : 1);
        }
        return codingBits;
    }

    private int readUe() {
        return readExpGolomb(false);
    }

    private int readSe() {
        return readExpGolomb(true);
    }

    @Override
    void decode() {
        if (data != null) {
            int profile_idc, chroma_format_idc;
            // One byte is skipped before profile_idc, so data is expected to start with the NAL
            // unit header byte.
            readBits(8);
            profile_idc = readBits(8);
            readBits(1);
            readBits(1);
            readBits(1);
            readBits(1);
            readBits(1);
            readBits(3);
            readBits(8);

            // seq_parameter_set_id.
            readUe();

            // Only these high profiles carry the chroma format, bit depths and scaling matrices,
            // so other profiles go straight to log2_max_frame_num.
            if (profile_idc == 100 || profile_idc == 110 || profile_idc == 122 || profile_idc == 244 || profile_idc == 44 || profile_idc == 83 || profile_idc == 86 || profile_idc == 118) {
                chroma_format_idc = readUe();
                if (chroma_format_idc == 3) {
                    readBits(1);
                }
                readUe();
                readUe();
                readBits(1);
                int seq_scaling_matrix_present_flag = readBits(1);
                if (seq_scaling_matrix_present_flag > 0) {
                    // Eight scaling lists are present, or twelve with 4:4:4 chroma. The first six
                    // hold 16 coefficients and the rest 64. Each list must be read through its
                    // delta-coded entries just to skip it.
                    int size_of_scaling_list = (chroma_format_idc != 3) ? 8 : 12;

                    for (int idx = 0; idx < size_of_scaling_list; ++idx) {
                        if (readBits(1) > 0) {
                            int lastScale = 8, nextScale = 8;
                            for (int j = 0; j < (idx < 6 ? 16 : 64); ++j) {
                                if (nextScale != 0) {
                                    nextScale = (lastScale + readSe() + 256) % 256;
                                }
                                lastScale = (nextScale == 0) ? lastScale : nextScale;
                            }
                        }
                    }
                }
            }
            readUe();
            int pic_order_cnt_type = readUe();
            // pic_order_cnt_type 2 has no extra fields.
            if (pic_order_cnt_type == 0) {
                readUe();
            } else if (pic_order_cnt_type == 1) {
                readBits(1);
                readSe();
                readSe();
                int num_ref_frames_in_pic_order_cnt_cycle = readUe();
                for (int idx = 0; idx < num_ref_frames_in_pic_order_cnt_cycle; ++idx) {
                    readSe();
                }
            }
            // max_num_ref_frames, then gaps_in_frame_num_allowed_flag.
            readUe();
            readBits(1);
            int pic_width_in_mbs_minus1 = readUe();
            int pic_height_in_map_units_minus1 = readUe();
            int frame_mbs_only_flag = readBits(1);
            if (frame_mbs_only_flag == 0) {
                readBits(1);
            }
            readBits(1);

            int frame_cropping_flag = readBits(1);
            int frame_crop_left_offset = 0;
            int frame_crop_right_offset = 0;
            int frame_crop_top_offset = 0;
            int frame_crop_bottom_offset = 0;

            if (frame_cropping_flag > 0) {
                frame_crop_left_offset = readUe();
                frame_crop_right_offset = readUe();
                frame_crop_top_offset = readUe();
                frame_crop_bottom_offset = readUe();
            }

            // Crop offsets are multiplied by 2, which matches 4:2:0 chroma units. Field-coded
            // streams (frame_mbs_only_flag 0) double the map-unit height. For example, 68 map
            // units give 68*16 = 1088, and a bottom crop of 4 gives 1088 - 8 = 1080.
            width = ((pic_width_in_mbs_minus1 + 1) * 16) - frame_crop_right_offset * 2 - frame_crop_left_offset * 2;
            height = ((2 - frame_mbs_only_flag) * (pic_height_in_map_units_minus1 + 1) * 16) - frame_crop_bottom_offset * 2 - frame_crop_top_offset * 2;
        }
    }
};
