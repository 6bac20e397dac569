// Part of the backend stand-in: the endpoints of the marketing material tab;
// seed data in backend-seed-material.json.
package com.mq.kiddo.backend;

final class MaterialRoutes {
    static void register(BackendStub b) {
    }
}
