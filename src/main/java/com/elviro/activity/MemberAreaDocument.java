/*
 * Presents three buttons, each opening PDFViewer with a fixed document address in the "url" extra,
 * plus a back row that closes the screen. Each button starts its viewer with a left-slide
 * transition, and the back row finishes with a right-slide transition.
 */
package com.elviro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.elviro.R;
import com.elviro.views.AutoBgButton;

public class MemberAreaDocument extends BaseActivity {
	
	private RelativeLayout backToGuest;
	private AutoBgButton memberDocumentPoliciesAndProcedures, memberDocumentCompensation, memberDocumentKyaniCare;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.activity_member_document);
		
		backToGuest = (RelativeLayout) this.findViewById(R.id.layout_back_to_guest);
		memberDocumentPoliciesAndProcedures = (AutoBgButton) this.findViewById(R.id.button_member_document_policies_procedure);
		memberDocumentCompensation = (AutoBgButton) this.findViewById(R.id.button_member_document_compensation);
		memberDocumentKyaniCare = (AutoBgButton) this.findViewById(R.id.button_member_document_policies_kyani_care);
		
		// overridePendingTransition runs right after finish so the closing screen slides out to
		// the right instead of using the default animation.
		backToGuest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
			}
		});
		
		memberDocumentPoliciesAndProcedures.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button builds a separate Intent; the document address is a constant in this
				// listener, so changing which file it opens means editing the code.
				Intent intent = new Intent(MemberAreaDocument.this, PDFViewer.class);
				intent.putExtra("url", "http://www.docs-host.example/xappmobvid/wp-content/uploads/policies.pdf");
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		});
		
		memberDocumentCompensation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MemberAreaDocument.this, PDFViewer.class);
				intent.putExtra("url", "http://www.docs-host.example/xappmobvid/wp-content/uploads/comp_plan_detail.pdf");
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		});
		
		memberDocumentKyaniCare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MemberAreaDocument.this, PDFViewer.class);
				intent.putExtra("url", "http://www.docs-host.example/xappmobvid/wp-content/uploads/kyani_care_detail.pdf");
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		});
		
	}
	
}
