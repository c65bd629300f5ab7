package ru.belmedor.jndcrash;

public final class R {

    private R() {
        // No body.
    }

    public static final class string {

        private string() {
            // No body.
        }

        public static final int app_name = 2131886164;
    }
}
