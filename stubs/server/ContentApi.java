package server;

/** U2Server's endpoints for the panel content windows: gifts, coupons, messages, rebates. */
final class ContentApi {
    private ContentApi() {
    }

    static void install(U2Server server) {
    }
}
