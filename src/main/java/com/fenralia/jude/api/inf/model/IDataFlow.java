package com.fenralia.jude.api.inf.model;

/**
 * データフロー図のデータフロー。名前は "[名前]" の形で持つ。
 */
public interface IDataFlow extends INamedElement {
}
