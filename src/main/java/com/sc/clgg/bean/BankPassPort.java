/*
 * Nests the recognition reply three levels deep: BankPassPort holds Identify, which holds
 * BankResult.
 */
package com.sc.clgg.bean;

/** Bank card recognition (vehicleInfo/bankCard); "无" marks a field that was not recognised. */
public class BankPassPort {
    private Identify identify;

    public Identify getIdentify() { return identify; }

    public static class Identify {
        /**
         * Any level may be null, so reach the card fields with a null check at each step.
         */
        private BankResult result;

        public BankResult getResult() { return result; }
    }

    public static class BankResult {
        private String bank_card_number;
        /** "1" debit card */
        private String bank_card_type;
        private String bank_name;

        public String getBank_card_number() { return bank_card_number; }
        public String getBank_card_type() { return bank_card_type; }
        public String getBank_name() { return bank_name; }
    }
}
