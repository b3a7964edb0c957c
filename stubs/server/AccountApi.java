package server;

/** U2Server's endpoints for sign-in: login, register, codes, passwords (the login screen). */
final class AccountApi {
    private AccountApi() {
    }

    static void install(U2Server server) {
    }
}
