// Part of the backend stand-in: the endpoints of the home tab, message centre and official documents;
// seed data in backend-seed-home.json.
package com.mq.kiddo.backend;

final class HomeRoutes {
    static void register(BackendStub b) {
    }
}
