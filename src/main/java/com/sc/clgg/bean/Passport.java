/*
 * Models the ID-card recognition reply as nested wrappers: identify, then words_result, then one
 * Words per recognised field, each holding its text in words.
 */
package com.sc.clgg.bean;

/** ID card recognition (vehicleInfo/idCard); "无" marks a field that was not recognised. */
public class Passport {
    private Identify identify;

    /**
     * Each getter here returns null when its field was never filled, so a chain such as
     * getIdentify().getWords_result() needs a null check at every level.
     */
    public Identify getIdentify() { return identify; }

    public static class Identify {
        private WordsResult words_result;

        public WordsResult getWords_result() { return words_result; }
    }

    public static class WordsResult {
        private Words 姓名;
        private Words 性别;
        private Words 公民身份号码;
        private Words 住址;

        public Words get姓名() { return 姓名; }
        public Words get性别() { return 性别; }
        public Words get公民身份号码() { return 公民身份号码; }
        public Words get住址() { return 住址; }
    }

    public static class Words {
        private String words;

        public String getWords() { return words; }
    }
}
