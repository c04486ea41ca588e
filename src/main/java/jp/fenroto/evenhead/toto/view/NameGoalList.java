/*
 * Holds an ordered list of imported team names, filled by add and read back by index or as a
 * whole; getTeam() returns the live internal list, so changes made through it reach this object.
 */
package jp.fenroto.evenhead.toto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * インポートチーム名の集合
 */
class NameGoalList implements Serializable {
    // チーム
    private final ArrayList<String> m_team;
    /**
     * コンストラクタ
     */
    public NameGoalList() {
        super();
        m_team = new ArrayList<>();
    }
    /**
     * チーム名を追加する
     */
    public void add(final String iTeamName) {
        m_team.add(iTeamName);
    }
    /**
     * チーム名のリストを取得する
     */
    public ArrayList<String> getTeam() {
        return m_team;
    }
    /**
     * 指定位置のチーム名を取得する
     */
    String getTeam(final int iIndex) {
        return m_team.get(iIndex);
    }
}
