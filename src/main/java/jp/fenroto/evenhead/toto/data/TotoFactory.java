package jp.fenroto.evenhead.toto.data;

/**
 * 各totoクラスのファクトリ
 */
public class TotoFactory	{
    
    /**
     * 種別番号に応じて表示文字列を返す
     * @param kind 種別番号
     * @return 種別文字列
     */
    public static String getKindString(byte kind) {
        switch(kind)	{
        case Toto.KIND:
            return "toto";
        case TotoGoal.KIND:
            return "totoGOAL";
        case TotoGoal3.KIND:
            return "totoGOAL3";
        case TotoGoal2.KIND:
            return "totoGOAL2";
        // All KIND values must stay distinct, or this switch will not compile.
        case MiniTotoA.KIND:
            return "mini toto-A";
        case MiniTotoB.KIND:
            return "mini toto-B";
        case Toto5.KIND:
            return "toto5";
        case TotoBig.KIND:
            return "BIG";
        case Toto100Big.KIND:
            return "100円BIG";
        case TotoBig1000.KIND:
            return "BIG1000";
        case TotoMiniBig.KIND:
            return "mini BIG";
        }
        // Unknown kinds give an empty string rather than an exception.
        return "";
    }

}
