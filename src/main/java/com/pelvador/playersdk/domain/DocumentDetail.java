package com.pelvador.playersdk.domain;

/**
 * A page of a document: the slide image is host/doc/page.jpg.
 */
public class DocumentDetail {
	public String doc;
	public int page;
}
