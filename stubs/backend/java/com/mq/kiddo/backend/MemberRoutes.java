// Part of the backend stand-in: the endpoints of member centre, upgrade payment, offline transfer and invitations;
// seed data in backend-seed-member.json.
package com.mq.kiddo.backend;

final class MemberRoutes {
    static void register(BackendStub b) {
    }
}
