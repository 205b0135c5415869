package com.fenralia.jude.api.inf.model;

/**
 * 複合フラグメントのインタラクションオペランド。
 */
public interface IInteractionOperand extends INamedElement {
}
