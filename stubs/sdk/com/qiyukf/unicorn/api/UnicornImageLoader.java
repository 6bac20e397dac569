// Stand-in for Qiyu customer service (com.qiyukf.unicorn.api): the app's image loader for the chat
// screen. The stand-in has no chat screen and never loads images, so it asks for no method.
package com.qiyukf.unicorn.api;

public interface UnicornImageLoader {
}
