// Part of the backend stand-in: the endpoints of goods, goods lists, CMS pages and sharing;
// seed data in backend-seed-goods.json.
package com.mq.kiddo.backend;

final class GoodsRoutes {
    static void register(BackendStub b) {
    }
}
