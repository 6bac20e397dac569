// Part of the backend stand-in: the endpoints of the manage tab: dashboard, clients, intention users and orders;
// seed data in backend-seed-manage.json.
package com.mq.kiddo.backend;

final class ManageRoutes {
    static void register(BackendStub b) {
    }
}
