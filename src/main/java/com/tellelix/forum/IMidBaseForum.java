/*
 * Supplies the forum page address for a given id.
 */
package com.tellelix.forum;

/**
 * 论坛实现需提供的地址
 */
public interface IMidBaseForum {
    String getForumUrl(String id);
}
