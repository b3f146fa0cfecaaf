/*
 * A layout container that keeps the radio buttons anywhere in its subtree mutually exclusive and
 * exposes the checked one as a form value. addView records each button, and notes one that is
 * already checked, before the child is attached. After the child is added, the hierarchy relay
 * gives each button a generated id if it lacks one and attaches the shared checked-change
 * listener; on removal it detaches the listener and drops the button from the list. The listener
 * unchecks the previous button, stores the new id and notifies the OnCheckedListener, while
 * suppressChanges keeps the group's own check changes from re-entering it.
 */
package com.dorrobex.ui.radio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.dorrobex.security.R;
import com.dorrobex.ui.util.ViewTreeWalker;
import com.dorrobex.ui.view.ViewSetup;
import com.dorrobex.ui.widget.FormFields;
import com.dorrobex.ui.widget.control.common.FormControl;
import com.dorrobex.ui.widget.control.layout.LayoutContainer;
import com.dorrobex.ui.widget.form.FormValue;

import java.util.ArrayList;

/**
 * 单选按钮组
 */
public class RadioGroup extends LayoutContainer implements FormControl {
		


		private OnCheckedListener onCheckedListener;
		/**
		 * Id of the checked button, or View.NO_ID when none is checked.
		 */
		private int checkedId;
		/**
		 * Set to true while the group itself checks or unchecks a button, so the listener ignores
		 * those events.
		 */
		private boolean suppressChanges;
		private HierarchyChangeRelay hierarchyRelay;
		/**
		 * A single instance is shared by every attached button.
		 */
		private CompoundButton.OnCheckedChangeListener checkedChangeListener;
		/**
		 * Buttons registered through addView; reset walks this list, and removal takes entries out
		 * of it.
		 */
		private ArrayList< RadioButton > radioButtons;
		
		public RadioGroup(Context context) {
			super(context);
			init();
		}

		private void setCheckedId( int id ) {
			checkedId = id;
		}
		
		/**
		 * Does nothing when no view in the subtree has the id or that view is not a RadioButton.
		 */
		private void setButtonChecked( int id, boolean checked ) {
			View view = findViewById( id );
			if( view == null || !( view instanceof RadioButton ) ) {
				return;
			}
			((RadioButton)view).setChecked(checked);
		}
		
		
		private void registerChildren( final ViewGroup group ) {
			ViewTreeWalker.walk(group, new ViewTreeWalker.Visitor(RadioButton.class) {
				@Override
				public void onView(View view) {
					onButton( (RadioButton) view );
				}

				public void onButton(RadioButton radio) {
					registerButton( radio );
				}
			});
		}
		
		/**
		 * When several checked buttons are added, each one unchecks the one before it, so the last
		 * one added stays checked.
		 */
		private void registerButton( RadioButton radio ) {
			radioButtons.add( radio );
			if(radio.isChecked()) {
				uncheckSelected();
				// The id is given here when missing, as the listener is attached only after this.
				ViewSetup.apply( radio );
				setCheckedId(radio.getId());
			}
		}
		
		private void attachChildren( final ViewGroup group ) {
			ViewTreeWalker.walk(group, new ViewTreeWalker.Visitor(RadioButton.class) {
				@Override
				public void onView(View view) {
					onButton( (RadioButton) view );
				}
				public void onButton(RadioButton radio) {
					attachListener( radio );
				}
			});
		}
		
		private void attachListener( RadioButton radio ) {
			// A generated id lets checkedId and findViewById track a button the layout left
			// without one.
			if( radio.getId() == View.NO_ID ) {
				radio.setId( View.generateViewId() );
			}
			radio.setOnCheckedChangeListener(checkedChangeListener);
		}
		
		private RadioButton findRadioButton( ViewGroup group ) {
			RadioButton rbtn = null;
			View child;
			int count = group.getChildCount();
			for( int i = 0; i < count; i++ ) {
				child = group.getChildAt(i);
				if( child instanceof RadioButton) {
					rbtn = (RadioButton) child;
					continue;
				}
				if( child instanceof ViewGroup ) {
					rbtn = findRadioButton( (ViewGroup) child );
					break;
				}
			}
			return rbtn;
		}
		
		private void init() {
			checkedId = View.NO_ID;
			suppressChanges = false;
			checkedChangeListener = new CheckedChangeListener();
			// The check keeps a relay already installed by an earlier setOnHierarchyChangeListener
			// call, which creates one when the field is still null.
			if( hierarchyRelay == null ) {
				hierarchyRelay = new HierarchyChangeRelay();
				super.setOnHierarchyChangeListener(hierarchyRelay);
			}
			radioButtons = new ArrayList<RadioButton>();
		}
		
		/**
		 * The flag makes the listener ignore the old button's uncheck event.
		 */
		private void uncheckSelected() {
			suppressChanges = true;
			if( checkedId != View.NO_ID ) {
				setButtonChecked( checkedId, false );
			}
			suppressChanges = false;
		}
		
		@Override
		public int getControlType() {
			return 6;
		}

		/**
		 * 设置选中改变监听器
		 * @param listener 选中改变监听器
		 */
		public void setOnCheckedListener( OnCheckedListener listener ) {
			onCheckedListener = listener;
		}
		
		@Override
		public void addView(View child, int index,
				ViewGroup.LayoutParams params) {
			// Registering before super.addView records an initially checked button before the
			// relay attaches the listener in onChildViewAdded.
			if( child instanceof RadioButton ) {
				registerButton( (RadioButton) child );
			} else if( child instanceof ViewGroup ) {
				registerChildren( (ViewGroup) child );
			}
			super.addView(child, index, params);
		}

		@Override
		public FormValue getFormValue() {
			// Returns null when the group has no form name or no button is checked. Otherwise the
			// checked button's form_value tag is the value, or "on" if it has none.
			String id = FormFields.nameOf( this );
			if( id == null ) {
				return null;
			}

			RadioButton rb = getCheckedButton();
			if(rb == null) {
				return null;
			}

			String tag = (String) rb.getTag(R.id.form_value);
			if( tag == null ) {
				tag = "on";
			}

			return new FormValue(id, tag);
		}

		@Override
		public void reset() {
			// Each uncheck reaches the listener, which clears checkedId for the selected button;
			// OnCheckedListener is not called.
			for(RadioButton radio: radioButtons) {
				radio.setChecked(false);
			}
		}

		/**
		 * 获取选中项
		 * @return 选择项
		 */
		public RadioButton getCheckedButton() {
			// With no selection the id is View.NO_ID, for which findViewById returns null.
			return (RadioButton) findViewById(getCheckedId());
		}

		/**
		 * 获取选中项ID
		 * @return 选择项ID
		 */
		public int getCheckedId() {
			return checkedId;
		}

		@Override
		protected void onFinishInflate() {
			super.onFinishInflate();
			// 恢复初始选中状态，不触发监听器
			if( checkedId != View.NO_ID ) {
				suppressChanges = true;
				setButtonChecked( checkedId, true );
				suppressChanges = false;
				setCheckedId( checkedId );
			}
		}
		
		@Override
		public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
			// The caller's listener is stored inside the relay rather than replacing it, so the
			// group still tracks added and removed buttons, and the relay forwards each event to
			// that listener.
			if( hierarchyRelay == null ) {
				hierarchyRelay = new HierarchyChangeRelay();
				super.setOnHierarchyChangeListener(hierarchyRelay);
			}
			hierarchyRelay.listener = listener;
		}

		@Override
		public String toString() {
			return "[radio-group]";
		}

		/**
		 * 单选选择状态监听器
		 * 
		 */
		private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if( suppressChanges ) {
					return;
				}
				if( !isChecked ) {
					// An unchecked button gives up the selection it held; no one is told.
					if( button.getId() == checkedId ) {
						setCheckedId( View.NO_ID );
					}
					return;
				}
				
				// Example: with A (id 1) checked, checking B (id 2) unchecks A with its event
				// ignored, sets checkedId to 2 and calls onChecked with B.
				uncheckSelected();
				
				setCheckedId( button.getId() );
				if( onCheckedListener != null ) {
					onCheckedListener.onChecked(RadioGroup.this, button);
				}
			}
			
		}
		
		/**
		 * 单选按钮组状态改变监听器
		 * 
		 */
		public static interface OnCheckedListener {
			/**
			 * 单选按钮选择状态改变时调用
			 * @param group 单选按钮组
			 * @param button 选中按钮
			 */
			public void onChecked( RadioGroup group, CompoundButton button ); 
		}
		
		private class HierarchyChangeRelay implements
				ViewGroup.OnHierarchyChangeListener {
			
			private OnHierarchyChangeListener listener;
			
			public HierarchyChangeRelay() {
			}

			@Override
			public void onChildViewAdded(View parent, View child) {
				// The group's own handling runs only when the parent is this group; the forwarded
				// listener always runs.
				if( parent == RadioGroup.this ) {
					if( child instanceof RadioButton ) {
						attachListener( (RadioButton) child );
					} else if( child instanceof ViewGroup ) {
						attachChildren((ViewGroup)child);
					}
				}
				
				if(listener != null) {
					listener.onChildViewAdded(parent, child);
				}
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
				// A removed button, whether removed directly or inside a removed container, loses
				// the shared listener and leaves the reset list.
				RadioButton rbtn = null;
				if( parent == RadioGroup.this ) {
					if( child instanceof RadioButton ) {
						rbtn = (RadioButton) child;
					} else if(child instanceof ViewGroup) {
						ViewTreeWalker.walk((ViewGroup) child, new ViewTreeWalker.Visitor(RadioButton.class) {
							@Override
							public void onView(View view) {
								((RadioButton) view).setOnCheckedChangeListener(null);
								radioButtons.remove(view);
							}
						});
					}
				}
				
				if( rbtn != null ) {
					rbtn.setOnCheckedChangeListener(null);
					radioButtons.remove(rbtn);
				}
				
				if(listener != null) {
					listener.onChildViewRemoved(parent, child);
				}
			}
		}

	}
