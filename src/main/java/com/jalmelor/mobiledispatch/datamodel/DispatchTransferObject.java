/*
 * Describes handing one dispatch to another employee and sends it to a SOAP web service.
 * UploadToServer starts a background task that waits for a nonzero DispatchID, posts the dispatch
 * and target employee IDs, and on completion records the outcome in SuccessfulUpload, clearing
 * Statics.DispatchTransfers when a response arrived. FromEmployeeID is held but not put in the
 * request.
 */
package com.jalmelor.mobiledispatch.datamodel;

import android.os.AsyncTask;

import com.jalmelor.mobiledispatch.shared.Statics;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DispatchTransferObject {
	private int ToEmployeeID;
	private int DispatchID;
	private int FromEmployeeID;

	private boolean SuccessfulUpload;

	public DispatchTransferObject() {
	}

	public int getDispatchID() {
		return DispatchID;
	}

	public void setDispatchID(int DispatchID) {
		this.DispatchID = DispatchID;
	}

	public int getFromEmployeeID() {
		return FromEmployeeID;
	}

	public void setFromEmployeeID(int FromEmployeeID) {
		this.FromEmployeeID = FromEmployeeID;
	}

	public int getToEmployeeID() {
		return ToEmployeeID;
	}

	public void setToEmployeeID(int ToEmployeeID) {
		this.ToEmployeeID = ToEmployeeID;
	}

	public boolean isSuccessfulUpload() {
		return SuccessfulUpload;
	}

	public void setSuccessfulUpload(boolean SuccessfulUpload) {
		this.SuccessfulUpload = SuccessfulUpload;
	}

	/**
	 * Returns at once, so SuccessfulUpload reflects this call only after onPostExecute has run;
	 * each call starts a new task, and AsyncTask.execute is meant to be called from the main
	 * thread.
	 */
	public void UploadToServer() {
		new DispatchTransferWebService().execute();

	}

	protected class DispatchTransferWebService extends AsyncTask<String, Object, Object> {
		private String NAMESPACE = "http://dispatch.example/";
		private String METHOD_NAME = "uploadDispatchTransfer";
		private Object response;

		@Override
		protected void onCancelled(Object result) {
			super.onCancelled(result);
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Object result) {
			// A null result means the call threw or returned nothing, so the pending transfers are
			// kept.
			if (result != null) {
				setSuccessfulUpload(true);
				Statics.DispatchTransfers.clear();
			} else {
				setSuccessfulUpload(false);
			}
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(String... params) {
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			// Spins the background thread until DispatchID is nonzero; while it stays 0 the task
			// never finishes.
			while (getDispatchID() == 0) {
				// Wait until the DispatchID has been set.
			}

			request.addProperty("_nDispatchID", getDispatchID());
			request.addProperty("_nToEmployeeID", getToEmployeeID());
			// Makes ksoap2 format the request for a .NET asmx service; the SOAP action sent is the
			// namespace followed by the method name.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			try {
				HttpTransportSE androidHttpTransport = new HttpTransportSE(
						"http://dispatch.example/WebService/ERPWebService.asmx");
				androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
				response = envelope.getResponse();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}
	}

}
