package server;

/** U2Server's endpoints for after login: real-name, notice board, sub-accounts, role report, logout, balance and online time. */
final class SessionApi {
    private SessionApi() {
    }

    static void install(U2Server server) {
    }
}
