// Part of the backend stand-in: the endpoints of funds, withdrawal, bank cards and rewards;
// seed data in backend-seed-funds.json.
package com.mq.kiddo.backend;

final class FundsRoutes {
    static void register(BackendStub b) {
    }
}
