/*
 * Gson target whose JSON keys "1" and "2" fill video and followSpot; with no setters, absent keys
 * stay null.
 */
package com.pelrizo.support.adp.model;

import com.google.gson.annotations.SerializedName;

public final class AdSlotConfig {

    @SerializedName("1")
    private String video;

    @SerializedName("2")
    private
    SpotConfig followSpot;

    public final SpotConfig getFollowSpot() {
        return followSpot;
    }

    public final String getVideo() {
        return video;
    }
}
