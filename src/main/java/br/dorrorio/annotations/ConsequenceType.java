/*
 * Lists the six fixed consequence kinds that callers can choose from.
 */
package br.dorrorio.annotations;

public enum ConsequenceType {

	FORWARD,
	REDIRECT,
	AJAXCONSEQUENCE,
	STREAMCONSEQUENCE,
	CHAIN,
	CUSTOM;
}
