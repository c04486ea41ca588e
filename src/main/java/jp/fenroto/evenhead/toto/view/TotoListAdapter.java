/*
 * Shows each TotoData as one list row and lets the user reorder rows by dragging. While a drag
 * runs, m_drag_item and m_drop_pos, written by the inner DragListener, make getView blank the row
 * at the drop position and shift the rows between it and the dragged row by one, previewing the
 * new order without touching the data. Only onStopDrag changes the order, first in DataMgr and
 * then in the adapter's own list, and it sets m_drag_item back to -1, the value meaning no drag is
 * active.
 */
package jp.fenroto.evenhead.toto.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.fenroto.evenhead.common.SortableListView;
import jp.fenroto.evenhead.toto.R;
import jp.fenroto.evenhead.toto.data.DataMgr;
import jp.fenroto.evenhead.toto.data.SumData;
import jp.fenroto.evenhead.toto.data.TotoData;
import jp.fenroto.evenhead.toto.data.TotoFactory;

/**
 * リストビューアダプター
 */
class TotoListAdapter extends ArrayAdapter<TotoData> {
    /**
     * コンストラクタ
     */
    TotoListAdapter(final Context iContext, final List<TotoData> iTotoDataList) {
        super(iContext, R.layout.toto_list, iTotoDataList);
    }

    // ドラッグアイテム
    private int m_drag_item = -1;
    // ドロップ位置
    private int m_drop_pos = -1;

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(final int iPosition, final View iConvertView, final ViewGroup iParent) {
        // iConvertView is reused when given, so every text and the row visibility must be set on
        // each call; otherwise values from an earlier row or placeholder would show.
        View view;
        if (iConvertView == null) {
            final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.toto_list,iParent,false);
        } else {
            view = iConvertView;
        }

        // リストを構築するTextViewの設定
        final LinearLayout list = view.findViewById(R.id.ll_list);
        final TextView txtRound = view.findViewById(R.id.txt_round);
        final TextView txtKind = view.findViewById(R.id.txt_kind);
        final TextView txtBuyNum = view.findViewById(R.id.txt_buy_num);
        final ArrayList<TextView> txtGradeNumList = new ArrayList<>();
        txtGradeNumList.add(view.findViewById(R.id.txt_grade1_num));
        txtGradeNumList.add(view.findViewById(R.id.txt_grade2_num));
        txtGradeNumList.add(view.findViewById(R.id.txt_grade3_num));
        txtGradeNumList.add(view.findViewById(R.id.txt_grade4_num));
        txtGradeNumList.add(view.findViewById(R.id.txt_grade5_num));
        txtGradeNumList.add(view.findViewById(R.id.txt_grade6_num));
        final TextView txtFailureNum = view.findViewById(R.id.txt_failure_num);
        final TextView txtBuyMoney = view.findViewById(R.id.txt_buy_money);
        final TextView txtWinningMoney = view.findViewById(R.id.txt_winning_money);

        /**
         * ドラッグアイテムを透明表示にする
         */
        if ((m_drag_item >= 0) && (iPosition == m_drop_pos)) {
            // 透明表示のため情報はクリア
            list.setVisibility(View.INVISIBLE);
            // The row at the drop position marks where the dragged item will land, so it is hidden
            // and emptied instead of bound to data.
            txtRound.setText("");
            txtKind.setText("");
            txtBuyNum.setText("");
            txtBuyMoney.setText("");
            txtGradeNumList.get(0).setText("");
            txtGradeNumList.get(1).setText("");
            txtGradeNumList.get(2).setText("");
            txtGradeNumList.get(3).setText("");
            txtGradeNumList.get(4).setText("");
            txtGradeNumList.get(5).setText("");
            txtFailureNum.setText("");
            txtWinningMoney.setText("");
            return view;
        }
        // Undoes the INVISIBLE that a recycled placeholder view may still carry.
        list.setVisibility(View.VISIBLE);

        /**
         * ドロップ位置を変更する
         */
        int wkPosition = iPosition;
        // Maps the screen position to a data index as if the dragged item had already moved.
        // Example: dragging item 2 to position 5, positions 2, 3 and 4 show items 3, 4 and 5;
        // dragging item 5 to position 2, positions 3, 4 and 5 show items 2, 3 and 4. Positions
        // outside that range keep their own item.
        if (m_drag_item >= 0) {
            if (m_drag_item < m_drop_pos) {
                if ((wkPosition >= m_drag_item) && (wkPosition < m_drop_pos)) {
                    wkPosition++;
                }
            } else if (m_drag_item > m_drop_pos) {
                if ((wkPosition > m_drop_pos) && (wkPosition <= m_drag_item)) {
                    wkPosition--;
                }
            }
        }

        // リストを構築するTextViewの設定
        final TotoData totoData = getItem(wkPosition);
        txtRound.setText(totoData.getRound());
        txtKind.setText(TotoFactory.getKindString(totoData.getKind()));
        final SumData sumData = totoData.getSumData();
        txtBuyNum.setText(String.valueOf(sumData.getBuyNum()));
        // %,d with Locale.JAPAN groups thousands with commas, so 1234567 becomes 1,234,567.
        txtBuyMoney.setText(String.format(Locale.JAPAN, "%,d", sumData.getBuyMoney()));

        // Rows with a purchase count of zero show dashes everywhere. Otherwise the winning money
        // shows 未確定 while the result is undecided and the round is not a repayment, the amount
        // with 円 once the money is decided, and 金額未定 in the remaining cases, which include a
        // repayment whose money is not yet decided.
        if (totoData.getBuyNum() > 0) {
            // 結果確定
            final boolean resultDecision = sumData.isResultDecision();

            // A repayment round shows dashes for every grade and for the failure count instead of
            // numbers.
            if (totoData.isRepayment()) {
                txtGradeNumList.get(0).setText("-");
                txtGradeNumList.get(1).setText("-");
                txtGradeNumList.get(2).setText("-");
                txtGradeNumList.get(3).setText("-");
                txtGradeNumList.get(4).setText("-");
                txtGradeNumList.get(5).setText("-");
                txtFailureNum.setText("-");
            } else {
                // 当選数設定
                // 1等は確定する
                txtGradeNumList.get(0).setText(String.valueOf(sumData.getGradeNum(0)));
                // Grades 2 to 6 (indexes 1 to 5): a grade the data lacks shows a dash; one it has
                // shows its count once the result is decided or when it is the highest grade, and
                // a question mark before that.
                for (int grade = 1; grade < 6; grade++) {
                    if (sumData.hasGrade(grade)) {
                        if (resultDecision || sumData.isHighestGrade(grade)) {
                            // 確定
                            txtGradeNumList.get(grade).setText(String.valueOf(sumData.getGradeNum(grade)));
                        } else {
                            // 未確定
                            txtGradeNumList.get(grade).setText("?");
                        }
                    } else {
                        txtGradeNumList.get(grade).setText("-");
                    }
                }
                txtFailureNum.setText(String.valueOf(sumData.getFailureNum()));
            }

            // 当選金の表示分岐
            if (!resultDecision && !totoData.isRepayment()) {
                // 当選金は未確定
                txtWinningMoney.setText(TEXT_NO_FIX);
            } else if (sumData.isMoneyDecision()) {
                // 当選金は確定
                txtWinningMoney.setText(String.format(Locale.JAPAN, "%,d", sumData.getWinningMoney()) + TEXT_KIN);
            } else {
                // 当選金は未確定
                txtWinningMoney.setText(TEXT_MONEY_NO_FIX);
            }
        } else {
            // 結果無し
            txtGradeNumList.get(0).setText("-");
            txtGradeNumList.get(1).setText("-");
            txtGradeNumList.get(2).setText("-");
            txtGradeNumList.get(3).setText("-");
            txtGradeNumList.get(4).setText("-");
            txtGradeNumList.get(5).setText("-");
            txtFailureNum.setText("-");
            txtWinningMoney.setText("-");
        }
        return view;
    }
    /**
     * DragListenerを生成する
     */
    DragListener createDragListener(final TotoActivity iActivity, final DataMgr iData) {
        // The listener is an inner class, so it reads and writes this adapter's drag fields and
        // item list directly.
        return new DragListener(iActivity, iData);
    }

    /**
     * ドラッグ＆ドロップ処理
     */
    public class DragListener implements SortableListView.DragListener {
        // 表示の更新を行うActivity
        private final TotoActivity m_activity;
        // totoデータ
        private final DataMgr m_mgr;

        /**
         * コンストラクタ
         */
        private DragListener(final TotoActivity iActivity, final DataMgr iMgr) {
            m_activity = iActivity;
            m_mgr = iMgr;
        }

        /**
         * ドラッグ開始
         *
         * @param iCurrentDragPos ドラッグアイテムの位置
         * @param iCurrentY       ドラッグ元のY座標
         */
        @Override
        public void onStartDrag(final int iCurrentDragPos, final int iCurrentY) {
            // ドラッグ中の状態へ移行
            m_drag_item = iCurrentDragPos;
            // Setting both fields to the same position makes the dragged row itself the blank
            // placeholder and leaves every other row unshifted.
            m_drop_pos = iCurrentDragPos;
            notifyDataSetChanged();
        }

        /**
         * ドラッグ中
         *
         * @param iCurrentDropPos ドロップ位置
         */
        @Override
        public void onDuringDrag(final int iCurrentDropPos) {
            // A negative drop position puts the placeholder back on the dragged row's own place,
            // so the preview shows the original order.
            if (iCurrentDropPos < 0) {
                m_drop_pos = m_drag_item;
            } else {
                m_drop_pos = iCurrentDropPos;
            }
            notifyDataSetChanged();
        }

        /**
         * ドラッグ終了
         *
         * @param iDropPos ドロップ位置が存在しないときは-1が渡される
         */
        @Override
        public void onStopDrag(final int iDropPos) {
            // Nothing moves when the drop is outside the list or on the starting row; either way
            // the drag state is reset below.
            if ((iDropPos < 0) || (iDropPos == m_drag_item)) {
                // ドロップ無し、または自己位置へのドロップはなにもしない
            } else {
                // moveData receives the dragged item and the item that ends up right before it, or
                // null for the top; both are read before remove and insert because the indexes
                // refer to the order before the move. Example with A B C D E: dragging B (1) down
                // to 3 passes D and gives A C D B E; dragging D (3) up to 1 passes A and gives A D
                // B C E.
                final TotoData drag_data = getItem(m_drag_item);
                if (iDropPos < m_drag_item) {
                    // 上に移動
                    if (iDropPos == 0) {
                        // 先頭に移動
                        m_mgr.moveData(drag_data, null);
                    } else {
                        // 途中に移動
                        m_mgr.moveData(drag_data, getItem(iDropPos - 1));
                    }
                } else {
                    // 下に移動
                    m_mgr.moveData(drag_data, getItem(iDropPos));
                }
                remove(drag_data);
                insert(drag_data, iDropPos);
                // タイトル表示を更新
                m_activity.setTitleName(0);
            }
            // -1 ends drag mode; m_drop_pos keeps its old value, but getView ignores it while
            // m_drag_item is negative.
            m_drag_item = -1;
            notifyDataSetChanged();
        }

        /**
         * ドラッグする行数。
         * 今は1
         *
         * @param iCurPosition 現在のView位置
         */
        @Override
        public int getDragNum(final int iCurPosition) {
            // Every drag moves exactly one row, whatever the position.
            return 1;
        }
    }

    /**
     * 当選金表示文字列
     */
    private static final String TEXT_NO_FIX = "未確定";
    private static final String TEXT_MONEY_NO_FIX = "金額未定";
    private static final String TEXT_KIN = "円";
}
