/*
 * Unchecked exception that carries only a message.
 */
package com.brivenix.app.domain

class ParseStop(msg: String) : RuntimeException(msg)
