/*
 * Reads a business-licence result nested as identify, then words_result, then one Words per field,
 * then its words string.
 */
package com.sc.clgg.bean;

/** Business licence recognition; "无" marks a field that was not recognised. */
public class LicensePassport {
    private Identify identify;

    public Identify getIdentify() { return identify; }

    public static class Identify {
        private WordsResult words_result;

        public WordsResult getWords_result() { return words_result; }
    }

    public static class WordsResult {
        /**
         * These Chinese field names are used as they stand and the getters keep them verbatim; any
         * level of the nesting may be null.
         */
        private Words 单位名称;
        private Words 社会信用代码;
        private Words 地址;
        private Words 法人;

        public Words get单位名称() { return 单位名称; }
        public Words get社会信用代码() { return 社会信用代码; }
        public Words get地址() { return 地址; }
        public Words get法人() { return 法人; }
    }

    public static class Words {
        private String words;

        /**
         * Besides null, a caller must treat the marker from the class comment as no value.
         */
        public String getWords() { return words; }
    }
}
