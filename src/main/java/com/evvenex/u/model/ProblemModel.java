/*
 * Holds one question and its answer as strings, both null until set.
 */
package com.evvenex.u.model;

public class ProblemModel {
	private String mProblem;
	private String mAnswer;

	public String getProblem() {
		return mProblem;
	}

	public void setProblem(String problem) {
		this.mProblem = problem;
	}

	public String getAnswer() {
		return mAnswer;
	}

	public void setAnswer(String answer) {
		this.mAnswer = answer;
	}
}
