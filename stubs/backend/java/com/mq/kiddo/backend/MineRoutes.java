// Part of the backend stand-in: the endpoints of the mine tab and the account;
// seed data in backend-seed-mine.json.
package com.mq.kiddo.backend;

final class MineRoutes {
    static void register(BackendStub b) {
    }
}
