package server;

/** U2Server's endpoints for billing: pay ways, coupons, orders and their status. */
final class PayApi {
    private PayApi() {
    }

    static void install(U2Server server) {
    }
}
