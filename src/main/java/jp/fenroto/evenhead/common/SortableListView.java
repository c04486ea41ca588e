package jp.fenroto.evenhead.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView whose rows are dragged by a long press. The DragListener is told the row under the
 * finger while it moves and when it is lifted; it moves the items itself. Taps still reach the
 * item click listener.
 */
public class SortableListView extends ListView
{
	/**
	 * Told of a drag. A position is that of the adapter, or -1 when no row is under the finger.
	 */
	public interface DragListener
	{
		/**
		 * The drag begins on the row at drag_pos, at height y in this view.
		 */
		void onStartDrag(int drag_pos, int y);

		void onDuringDrag(int drop_pos);

		void onStopDrag(int drop_pos);

		/**
		 * The number of rows dragged from cur_position.
		 */
		int getDragNum(int cur_position);
	}

	private DragListener	m_listener;
	private boolean			m_is_dragging;
	private int				m_down_y;

	public SortableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setOnItemLongClickListener(new OnLongPress());
	}

	public void setDragListener(DragListener listener)
	{
		m_listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if(ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			m_down_y = (int)ev.getY();

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return m_is_dragging || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(!m_is_dragging)
			return super.onTouchEvent(ev);

		int pos = pointToPosition((int)ev.getX(), (int)ev.getY());

		switch(ev.getActionMasked())
		{
		case MotionEvent.ACTION_MOVE:
			// Near the top or bottom edge the list moves on by one row.
			int edge = getHeight() / 8;

			if(pos >= 0 && ev.getY() < edge)
				smoothScrollToPosition(Math.max(pos - 1, 0));
			else if(pos >= 0 && ev.getY() > getHeight() - edge)
				smoothScrollToPosition(Math.min(pos + 1, getCount() - 1));

			m_listener.onDuringDrag(pos);
			break;
		case MotionEvent.ACTION_UP:
			m_is_dragging = false;
			m_listener.onStopDrag(pos);
			break;
		case MotionEvent.ACTION_CANCEL:
			m_is_dragging = false;
			m_listener.onStopDrag(-1);
			break;
		default:
			break;
		}

		return true;
	}

	private class OnLongPress implements AdapterView.OnItemLongClickListener
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			if(m_listener == null)
				return false;

			m_is_dragging = true;

			if(getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);

			m_listener.onStartDrag(position, m_down_y);

			return true;
		}
	}
}
