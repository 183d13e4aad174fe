package com.example.loseweight;

/**
 * The type of PlayerActivity's playerHelper; nothing calls a member of it.
 */
final class MediaHelper {
}
