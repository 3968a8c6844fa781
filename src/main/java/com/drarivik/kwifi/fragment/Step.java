/*
 * States of the signal check in VerifySecondStepFrament, which starts at ONE.
 */
package com.drarivik.kwifi.fragment;

enum Step {
	ERROR, ONE, TWO;
}
