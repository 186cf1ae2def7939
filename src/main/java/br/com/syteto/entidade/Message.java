package br.com.syteto.entidade;

import com.parse.ParseObject;

/**
 * A chat message as a Parse object: the sender's Parse id and the text.
 */
public class Message extends ParseObject {
}
