// Stand-in for AgentWeb (com.just.agentweb), which no registry here serves: how links that leave the web go.
package com.just.agentweb;

public class DefaultWebClient {

    public enum OpenOtherPageWays {
        /** Open the other app at once. */
        DERECT,
        /** Ask the user first. */
        ASK,
        /** Never open another app. */
        DISALLOW
    }
}
