/*
 * Models the configuration response as a list of Data entries, where each entry maps
 * version-string keys to a VersionConfig holding an Android value and a base URL. Gson's
 * SerializedName annotations tie each JSON key, such as "2.0.2", to a field, so supporting another
 * version means adding a field with its key plus accessors. A key missing from the response leaves
 * its field null, so callers must null-check the getter for the version they read.
 */
package com.synemex.items.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConfigDto {

    /**
     * Null until it is set or filled from the response, because the class creates no list of its
     * own.
     */
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    /**
     * Holds one version's settings; each string stays null if its JSON key is missing.
     */
    public class VersionConfig {
        private String android;
        private String baseUrl;

        public void setAndroid(String android) {
            this.android = android;
        }

        public String getAndroid() {
            return this.android;
        }

        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public String getBaseUrl() {
            return this.baseUrl;
        }

    }

    /**
     * The JSON key, not the field name, decides which field receives a value: "2.1.3" fills
     * twoDotOneDotThree and "2.0.2" fills twoDotTwo.
     */
    public class Data {

        @SerializedName("1.0")
        private ConfigDto.VersionConfig one;

        @SerializedName("2.0")
        private ConfigDto.VersionConfig two;

        @SerializedName("2.0.2")
        private ConfigDto.VersionConfig twoDotTwo;

        @SerializedName("2.0.3")
        private ConfigDto.VersionConfig twoDotThree;

        @SerializedName("2.0.4")
        private ConfigDto.VersionConfig twoDotFour;

        @SerializedName("2.0.5")
        private ConfigDto.VersionConfig twoDotFive;

        /**
         * Declared after the 2.0.x entries, but field order has no effect on which key maps to
         * which field.
         */
        @SerializedName("2.1")
        private ConfigDto.VersionConfig twoDotOne;

        @SerializedName("2.1.3")
        private ConfigDto.VersionConfig twoDotOneDotThree;


        public ConfigDto.VersionConfig getOne() {
            return one;
        }

        public void setOne(ConfigDto.VersionConfig one) {
            this.one = one;
        }

        public ConfigDto.VersionConfig getTwo() {
            return two;
        }

        public void setTwo(ConfigDto.VersionConfig two) {
            this.two = two;
        }

        public ConfigDto.VersionConfig getTwoDotTwo() {
            return twoDotTwo;
        }

        public void setTwoDotTwo(ConfigDto.VersionConfig twoDotTwo) {
            this.twoDotTwo = twoDotTwo;
        }


        public ConfigDto.VersionConfig getTwoDotThree() {
            return twoDotThree;
        }

        public void setTwoDotThree(ConfigDto.VersionConfig twoDotThree) {
            this.twoDotThree = twoDotThree;
        }

        public ConfigDto.VersionConfig getTwoDotFour() {
            return twoDotFour;
        }

        public void setTwoDotFour(ConfigDto.VersionConfig twoDotFour) {
            this.twoDotFour = twoDotFour;
        }

        public ConfigDto.VersionConfig getTwoDotFive() {
            return twoDotFive;
        }

        public void setTwoDotFive(ConfigDto.VersionConfig twoDotFive) {
            this.twoDotFive = twoDotFive;
        }

        public ConfigDto.VersionConfig getTwoDotOne() {
            return twoDotOne;
        }

        public void setTwoDotOne(ConfigDto.VersionConfig twoDotOne) {
            this.twoDotOne = twoDotOne;
        }

        public ConfigDto.VersionConfig getTwoDotOneDotThree() {
            return twoDotOneDotThree;
        }

        public void setTwoDotOneDotThree(ConfigDto.VersionConfig twoDotOneDotThree) {
            this.twoDotOneDotThree = twoDotOneDotThree;
        }

    }

}
