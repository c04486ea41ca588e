/*
 * Keeps imported home and away team names as two parallel lists: add appends one name to each, so
 * one index in both lists names the same pair as long as the lists are changed only through add,
 * and the getters return either a live list or the name at an index.
 */
package jp.fenroto.evenhead.toto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * インポートチーム名の集合
 */
class NameList implements Serializable {
    // 地元
    private final ArrayList<String> m_home_team;
    // アウェイ
    private final ArrayList<String> m_away_team;
    /**
     * コンストラクタ
     */
    public NameList() {
        super();
        m_home_team = new ArrayList<>();
        m_away_team = new ArrayList<>();
    }
    /**
     * チーム名を追加する
     */
    public void add(final String iHomeTeamName, final String iAwayTeamName) {
        m_home_team.add(iHomeTeamName);
        m_away_team.add(iAwayTeamName);
    }
    /**
     * 地元チーム名のリストを取得する
     */
    ArrayList<String> getHomeTeam() {
        return m_home_team;
    }
    /**
     * アウェイチーム名のリストを取得する
     */
    ArrayList<String> getAwayTeam() {
        return m_away_team;
    }
    /**
     * 指定位置の地元チーム名を取得する
     */
    String getHomeTeam(final int iIndex) {
        // Throws IndexOutOfBoundsException when iIndex is negative or not below the number of add
        // calls.
        return m_home_team.get(iIndex);
    }
    /**
     * 指定位置のアウェイチーム名を取得する
     */
    String getAwayTeam(final int iIndex) {
        return m_away_team.get(iIndex);
    }
}
