package com.norranex.net;

/**
 * The task lists make one of these; nothing is called on it.
 */
public class CommentService {

}
