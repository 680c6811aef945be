package jp.jalravan.utility;

public final class R {
    private R() {
    }

  
        public static final class drawable {
                  private drawable() {}
                              public static final int ic_action_search = 2131165644;
                              public static final int ic_launcher = 2131165646;
        }
          
        public static final class string {
                  private string() {}
                              public static final int app_name = 2131755096;
        }
          
        public static final class style {
                  private style() {}
                              public static final int AppTheme = 2131820583;
        }
}
