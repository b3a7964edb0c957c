package server;

/** U2Server's endpoints for the floating panel and its account windows. */
final class PanelApi {
    private PanelApi() {
    }

    static void install(U2Server server) {
    }
}
