package com.mp.sharedandroid.net;

public class NetworkSettings {

    public static String baseUrl;
    public static String fallbackUrl;

    public static DecisionMode decisionMode = DecisionMode.FALSE;

    enum DecisionMode {
        LOCAL_DECISION, TRUE, FALSE;
    }
}
