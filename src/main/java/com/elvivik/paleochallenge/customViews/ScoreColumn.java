/*
 * Plain record of one drawn score in PCScoresView: its x position, width, 1-based rank, score and
 * computed bar height. PCScoresView creates and fills one per score on each draw.
 */
package com.elvivik.paleochallenge.customViews;

class ScoreColumn {
    ScoreColumn(PCScoresView pcScoresView) {
        owner = pcScoresView;
    }

    synchronized public void setBarHeight(int barHeight) {
        this.barHeight = barHeight;
    }

    final PCScoresView owner;
    public int left, width, barHeight, score, rank;

    public void setScore(int score) {
        this.score = score;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
