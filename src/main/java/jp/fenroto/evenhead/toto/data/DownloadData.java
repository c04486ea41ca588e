/*
 * Node of a browsable download tree: inner nodes, with hasChild true, list their children through
 * getData, and leaves produce their result through getFinalData. getParent walks back up the tree.
 */
package jp.fenroto.evenhead.toto.data;

import java.io.Serializable;
import java.util.ArrayList;

import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.toto.excep.DownloadFailureException;
import jp.fenroto.evenhead.toto.excep.NotConnectINetException;

public interface DownloadData extends Serializable
{
	ArrayList<DownloadData> getData( int i_id_thread_lock, StateOfProgress i_sop ) throws NotConnectINetException, DownloadFailureException;

	String getName();

	boolean hasChild();

	DownloadData getParent();

	DlFinalData getFinalData( int i_id_thread_lock, StateOfProgress i_sop, DataMgr i_data_mgr ) throws NotConnectINetException, DownloadFailureException;
}
