<html><body><h1>terms_policy.php</h1></body></html>
