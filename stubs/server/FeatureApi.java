package server;

/** U2Server's endpoints for the translate service and other outside features. */
final class FeatureApi {
    private FeatureApi() {
    }

    static void install(U2Server server) {
    }
}
