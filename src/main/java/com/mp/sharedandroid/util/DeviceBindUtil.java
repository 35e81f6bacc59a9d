/*
 * Keeps the bound pen's preference keys and maps voices between list position, type text and
 * display name. voiceNameOfType chains voiceIndexOf into voiceNameOf, so any unknown type comes
 * back as an empty name.
 */
package com.mp.sharedandroid.util;

/**
 * The saved pen binding, and the pen's voices. A voice's type is its position in the voice list as text.
 */
public class DeviceBindUtil {
    private static final String[] VOICE_NAMES = {"男音", "女音", "东北话", "童音", "粤语", "台湾话", "四川话", "河南话", "湖南话", "陕西话"};

    /** Forgets the bound pen. */
    public static void clearBindInfo() {
        PrefsUtil.remove("macAddress");
        PrefsUtil.remove("pentype");
        PrefsUtil.remove("penId");
        PrefsUtil.remove("bindDevice");
    }

    public static String voiceNameOf(int index) {
        return index >= 0 && index < VOICE_NAMES.length ? VOICE_NAMES[index] : "";
    }

    public static String voiceTypeOf(int index) {
        return String.valueOf(index);
    }

    /** The position of a voice type, or -1 for none. */
    public static int voiceIndexOf(String type) {
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for text like "x",
            // so both reach the -1 below. "10" parses, but it is past the ten names and also gives
            // -1.
            int index = Integer.parseInt(type);
            return index >= 0 && index < VOICE_NAMES.length ? index : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String voiceNameOfType(String type) {
        return voiceNameOf(voiceIndexOf(type));
    }
}
