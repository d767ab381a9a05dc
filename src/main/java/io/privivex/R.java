package io.privivex;

public final class R {
	public static final class string {
        public static final int common_google_play_services_unknown_issue=0x7f090042;
        public static final int app_name=0x7f09007e;
        public static final int free_two_months=0x7f09014d;
        public static final int want_hold_on=0x7f090169;
        public static final int no_one_around=0x7f0900d6;
        public static final int no_one_around_text_body=0x7f0900d7;
        public static final int appeal_subject=0x7f09007f;
        public static final int bad_feedback_text_body=0x7f090084;
        public static final int paygate_text_body=0x7f0900df;
        public static final int appeal_text_body=0x7f090080;
        public static final int customer_care_paygate=0x7f090099;
        public static final int trial_sendlog_subject=0x7f090112;
        public static final int feedback_subject=0x7f0900ab;

        public static final int mail_address_for_customer_care=0x7f0900cb;
        public static final int customer_care=0x7f090097;
        public static final int customer_care_error=0x7f090098;
        public static final int error_setup_mail_app = 0x7f0900a6;
        
    }
  
}
