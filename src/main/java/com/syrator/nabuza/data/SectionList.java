/*
 * Unlike the other list holders, sections starts null and must be assigned first.
 */
package com.syrator.nabuza.data;

import java.util.ArrayList;

public final class SectionList {
    public ArrayList<RankEntry> sections;
}
