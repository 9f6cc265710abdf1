package com.edu.todo.ielts.business.target

/**
 * Posted on EventBus when the onboarding is skipped from its header, so the page on screen can
 * record the skip.
 */
class SkipMessage
